package a.a.a.a.a;

/**
 * Dorberio's settings: a is the app id, b the token, c the client id, d the debug mode.
 */
public class a_2 {
    public String a;
    public String b;
    public String c;
    public boolean d;
}
