/*
 * Maps each Sowing constant to a rating from AbstractHelper.Status, which supplies its name and
 * color, and to one of four description keys. desc indexes sowing_descriptions, grouping constants
 * under the new, waxing, full and waning keys.
 */
package net.zalralio.moon.helpers;

@SuppressWarnings("unused")
public class SowingHelper extends AbstractHelper {
    private static final String[] sowing_descriptions = {
            "sowing_description_new",
            "sowing_description_waxing",
            "sowing_description_full",
            "sowing_description_waning"
    };

    public enum Sowing {
        LunaNueva(0, AbstractHelper.Status.Bad),
        CrecienteIluminante(1, AbstractHelper.Status.VeryGood),
        CuartoCreciente(1, AbstractHelper.Status.VeryGood),
        GibosaIluminante(1, AbstractHelper.Status.Good),
        LunaLlena(2, AbstractHelper.Status.Bad),
        GibosaMenguante(3, AbstractHelper.Status.Regular),
        CuartoMenguante(3, AbstractHelper.Status.Good),
        CrecienteMenguante(3, AbstractHelper.Status.Good),
        Undefined(99, AbstractHelper.Status.Undefined);

        private final AbstractHelper.Status status;
        private final int desc;

        Sowing(int description, AbstractHelper.Status status) {
            this.status = status;
            this.desc = description;
        }

        public int getName() {
            return status.getName();
        }

        public int getColor() {
            return AbstractHelper.colors[status.getValue()];
        }

        public int getDesc() {
            return desc;
        }

        /**
         * Position is the ordinal: 0 gives LunaNueva and 8 gives Undefined; any other value throws
         * ArrayIndexOutOfBoundsException.
         */
        public static Sowing getValue(int position) {
            return Sowing.values()[position];
        }

        /**
         * Undefined's desc of 99 lies outside the four keys, so only the other eight constants
         * have a key.
         */
        public String getKey() {
            return sowing_descriptions[desc];
        }
    }
}
