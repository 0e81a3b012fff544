package net.zalralio.moon.helpers;

import net.zalralio.moon.R;

public abstract class AbstractHelper {


  public static final String UNDEFINED_DESCRIPTION = "undefined_description";
  /**
   * Indexed by Status value, so the order must follow Status numbering: green for VeryGood, yellow
   * for Good, red for Bad, orange for Regular and gray for Undefined.
   */
  protected static final Integer[] colors = {R.color.colorGreen,
          R.color.colorYellow,
          R.color.colorRed,
          R.color.colorOrange,
          R.color.colorGray};

  protected static final Integer[] statusNames = { R.string.text_status_very_good,
          R.string.text_status_good,
          R.string.text_status_bad,
          R.string.text_status_regular,
          R.string.n_a };

  /**
   * Each value indexes statusNames and colors, so reordering those arrays changes the labels in
   * every helper.
   */
  public enum Status {
    VeryGood(0),
    Good(1),
    Bad(2),
    Regular(3),
    Undefined(4);

    private final int value;
    Status(int value) {
      this.value = value;
    }

    public int getName() {
      return statusNames[value];
    }

    public int getValue() {
      return value;
    }
  }

}
