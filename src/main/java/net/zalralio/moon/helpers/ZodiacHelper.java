/*
 * Associates each of twelve zodiac signs with a label string resource, an icon drawable and a
 * description key. The three arrays are parallel and indexed by each Zodiac constant's value, so
 * their order must follow the enum, from Aries at 0 through Pisces at 11.
 */
package net.zalralio.moon.helpers;

import net.zalralio.moon.R;

@SuppressWarnings("unused")
public class ZodiacHelper extends AbstractHelper {
    private static final String[] zodiac_descriptions = {
            "zodiac_description_Aries",
            "zodiac_description_Taurus",
            "zodiac_description_Gemini",
            "zodiac_description_Cancer",
            "zodiac_description_Leo",
            "zodiac_description_Virgo",
            "zodiac_description_Libra",
            "zodiac_description_Scorpio",
            "zodiac_description_Sagittarius",
            "zodiac_description_Capricorn",
            "zodiac_description_Aquarius",
            "zodiac_description_Pisces"
    };

    private final static Integer[] names = {
            R.string.zodiac_label_aries,
            R.string.zodiac_label_taurus,
            R.string.zodiac_label_gemini,
            R.string.zodiac_label_cancer,
            R.string.zodiac_label_leo,
            R.string.zodiac_label_virgo,
            R.string.zodiac_label_libra,
            R.string.zodiac_label_scorpio,
            R.string.zodiac_label_sagittarius,
            R.string.zodiac_label_capricorn,
            R.string.zodiac_label_aquarius,
            R.string.zodiac_label_pisces
    };

    /**
     * Public, so other code can index it directly with the same 0 to 11 positions.
     */
    public final static Integer[] images = {
            R.drawable.ic_zodiac_aries,
            R.drawable.ic_zodiac_taurus,
            R.drawable.ic_zodiac_gemeni,
            R.drawable.ic_zodiac_cancer,
            R.drawable.ic_zodiac_leo,
            R.drawable.ic_zodiac_virgo,
            R.drawable.ic_zodiac_libra,
            R.drawable.ic_zodiac_scorpio,
            R.drawable.ic_zodiac_sagitaurius,
            R.drawable.ic_zodiac_capricorn,
            R.drawable.ic_zodiac_aquarious,
            R.drawable.ic_zodiac_pisces
    };

    public enum Zodiac {
        Aries(0),
        Taurus(1),
        Gemini(2),
        Cancer(3),
        Leo(4),
        Virgo(5),
        Libra(6),
        Scorpio(7),
        Sagittarius(8),
        Capricorn(9),
        Aquarius(10),
        Pisces(11),
        /**
         * 99 is outside all three 12-entry arrays, so getName, getImage and getKey throw
         * ArrayIndexOutOfBoundsException for Undefined; callers need to handle it separately.
         */
        Undefined(99);

        private final int value;

        Zodiac(int value) {
            this.value = value;
        }

        public int getName() {
            return names[this.value];
        }

        public int getImage() {
            return images[this.value];
        }

        /**
         * Returns the key text itself, not a resource id as getName and getImage do.
         */
        public String getKey() {
            return zodiac_descriptions[this.value];
        }
    }
}
