/*
 * Checks whether a string begins with any of the given prefixes; an empty prefix array gives
 * false.
 */
package fr.garvivia.driver.wrapper;

class Common {
    public static boolean startsWith(String what, String[] anyOf) {
        for (String entry : anyOf) {
            if (what.startsWith(entry)) {
                return true;
            }
        }

        return false;
    }
}
