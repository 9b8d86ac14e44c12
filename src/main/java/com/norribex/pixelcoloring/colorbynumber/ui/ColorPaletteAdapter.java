/*
 * Binds a list of palette colors to swatches in a RecyclerView. Each swatch shows its number, or a
 * check mark once completed, over its color, with text contrast chosen from brightness and an
 * indicator on the selected swatch. Selection is kept as a list position derived from the tapped
 * color's number. A tap that changes it redraws the old and new rows and then tells the listener.
 * setColors replaces the whole list and redraws everything, while setColor swaps one entry and
 * redraws only that row.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norribex.pixelcoloring.colorbynumber.R;
import com.norribex.pixelcoloring.colorbynumber.dao.PaletteColor;

import java.util.List;

public class ColorPaletteAdapter extends RecyclerView.Adapter<ColorPaletteAdapter.ColorViewHolder> {

  static class ColorViewHolder extends RecyclerView.ViewHolder {
    TextView numberText;
    View indicator;

    public ColorViewHolder(View itemView) {
      super(itemView);
      numberText = itemView.findViewById(R.id.color_number);
      indicator = itemView.findViewById(R.id.indicator);
    }
  }

  public interface OnColorSelectedListener {
    void onColorSelected(PaletteColor color);
  }

  private List<PaletteColor> colors;

  private OnColorSelectedListener listener;


  /**
   * Position of the selected swatch, starting at the first item; setSelectedIndex only stores the
   * value and does not redraw any row.
   */
  private int selectedIndex = 0;

  public void setSelectedIndex(int index) {
    this.selectedIndex = index;
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public void setOnColorSelectedListener(OnColorSelectedListener listener) {
    this.listener = listener;
  }

  public void setColors(List<PaletteColor> colors) {
    this.colors = colors;

    notifyDataSetChanged();
  }

  @Override
  public ColorPaletteAdapter.ColorViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    ColorViewHolder holder = new ColorViewHolder(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.pallete_item, parent, false));
    // Taps are ignored entirely while no listener is set, so the selection does not move then.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          PaletteColor color = (PaletteColor)view.getTag(R.id.color_tag);
          int previousIndex = selectedIndex;
          // Assumes color numbers start at 1 and follow list order: the color numbered 3 selects
          // position 2.
          selectedIndex = color.getNumber() - 1;

          // Tapping the swatch that is already selected redraws nothing and does not call the
          // listener again.
          if (previousIndex != selectedIndex) {
            notifyItemChanged(previousIndex);
            notifyItemChanged(selectedIndex);

            listener.onColorSelected(color);
          }
        }
      }
    });

    return holder;
  }

  public void setColor(int index, PaletteColor color) {
    colors.set(index, color);

    notifyItemChanged(index);
  }

  @Override
  public int getItemCount() {
    return colors != null ? colors.size() : 0;
  }

  @Override
  public void onBindViewHolder(ColorPaletteAdapter.ColorViewHolder holder, int position) {
    PaletteColor color = colors.get(position);

    double redWeight = 0.3;
    double greenWeight = 0.59;
    double blueWeight = 0.11;

    // Perceived brightness on a 0 to 255 scale: pure yellow (255, 255, 0) gives 76.5 + 150.45 =
    // 226, so its number is drawn in black, while pure blue gives 28 and is drawn in white.
    int brightness = (int)(redWeight * Color.red(color.getColor())
        + greenWeight * Color.green(color.getColor())
        + blueWeight * Color.blue(color.getColor()));

    // The color is stored on the row view so the click listener set in onCreateViewHolder can read
    // back which color that row shows.
    holder.itemView.setTag(R.id.color_tag, color);

    if (brightness > 128) {
      holder.numberText.setTextColor(Color.BLACK);
    } else {
      holder.numberText.setTextColor(Color.WHITE);
    }

    if (position == selectedIndex) {
      holder.indicator.setVisibility(View.VISIBLE);
    } else {
      holder.indicator.setVisibility(View.GONE);
    }

    if (color.isCompleted()) {
      // A check mark replaces the number once the color is completed; the swatch background still
      // shows the color.
      holder.numberText.setText("\u2713");
    } else {
      holder.numberText.setText(String.valueOf(color.getNumber()));
    }

    holder.numberText.setBackgroundColor(color.getColor());
  }
}
