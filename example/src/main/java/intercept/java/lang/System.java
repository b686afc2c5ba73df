/*
 * Ignores the environment: the result is always "intercepted " followed by the requested name.
 */
package intercept.java.lang;

public class System {

    public static String getenv(String name) {
        return "intercepted " + name;
    }
}
