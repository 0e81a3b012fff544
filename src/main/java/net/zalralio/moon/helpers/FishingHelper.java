/*
 * Rates each moon phase for fishing: each Fishing constant holds only a Status, which supplies its
 * name, its desc number and its color from the inherited colors table, while every constant shares
 * one description key.
 */
package net.zalralio.moon.helpers;

public class FishingHelper extends AbstractHelper {


  public static final String FISHING_DESCRIPTION_PHASE = "fishing_description_phase";

  public enum Fishing {

    LunaNueva( Status.VeryGood),
    CrecienteIluminante(Status.Good),
    CuartoCreciente(Status.Regular),
    GibosaIluminante(Status.Bad),
    LunaLlena(Status.Bad),
    GibosaMenguante(Status.Regular),
    CuartoMenguante(Status.Good),
    CrecienteMenguante(Status.Good),
    Undefined(Status.Undefined);


    private final Status status;
    Fishing(Status status) {
      this.status = status;
    }

    public int getName() {
      return status.getName();
    }


    /**
     * Status ordinals equal their values, so LunaNueva (VeryGood) gives 0 and Undefined gives 4.
     */
    public int getDesc() {
      return status.ordinal();
    }

    public int getColor() {
      return colors[status.getValue()];
    }

    public static Fishing getValue(int i) {
      return Fishing.values()[i];
    }


    public String getKey() {
      return FISHING_DESCRIPTION_PHASE;
    }
  }

}
