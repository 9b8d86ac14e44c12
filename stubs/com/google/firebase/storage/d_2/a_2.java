package com.google.firebase.storage.d_2;

/**
 * Stand-in for Firebase Storage's file download snapshot, handed to the success listeners of a
 * finished getFile (the project reads nothing from it).
 */
public class a_2 {
}
