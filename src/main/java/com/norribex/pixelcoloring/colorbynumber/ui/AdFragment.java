/*
 * Shows one banner image in a pager page and opens its target when tapped. newInstance stores the
 * image name and two links in the arguments bundle, onCreate copies them into fields, and
 * onCreateView loads the image from Firebase Storage through Glide. The click listener exists only
 * between onResume and onPause, and it tries the store link first and falls back to the web link.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.storage.FirebaseStorage;
import com.norribex.pixelcoloring.colorbynumber.GlideApp;
import com.norribex.pixelcoloring.colorbynumber.GlideRequest;

public class AdFragment extends Fragment {

    private ImageView imageView;
    /**
     * Appended to the storage banner folder path in onCreateView. It is null if newInstance was
     * given null.
     */
    private String imageUrl;
    private String link;
    private String playLink;

    @Override
    public void onPause() {
        super.onPause();

        // With the listener removed, taps between onPause and onResume open nothing. onResume
        // installs a fresh listener.
        if (imageView != null) {
            imageView.setOnClickListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // playLink wins over link. If no installed app can handle playLink, the
                    // ActivityNotFoundException falls through to link. If both are empty or null,
                    // the tap does nothing.
                    if (!TextUtils.isEmpty(playLink)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(playLink));
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            if (!TextUtils.isEmpty(link)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link));
                                startActivity(intent);
                            }
                        }
                    } else if (!TextUtils.isEmpty(link)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link));
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field becomes an empty string, which the click handler treats as
        // absent, just as it treats null.
        imageUrl = getArguments() != null ? getArguments().getString("imageUrl") : "";
        link = getArguments() != null ? getArguments().getString("link") : "";
        playLink = getArguments() != null ? getArguments().getString("playLink") : "";
    }

    public static AdFragment newInstance(String imageUrl, String link, String playLink) {
        AdFragment fragment = new AdFragment();

        Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
        args.putString("link", link);
        args.putString("playLink", playLink);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.norribex.pixelcoloring.colorbynumber.R.layout.ad_fragment, container, false);
        imageView = view.findViewById(com.norribex.pixelcoloring.colorbynumber.R.id.image);
        // The path is the fixed storage banner folder plus imageUrl, so imageUrl is a file name
        // inside that folder. The image is center-cropped to fill the view.
        GlideRequest<Drawable> request =
                GlideApp.with(imageView).load(
                        FirebaseStorage.getInstance().getReferenceFromUrl("gs://hueline-app.example/banner/" + imageUrl));
        request.centerCrop();
        request.into(imageView);
        return view;
    }
}
