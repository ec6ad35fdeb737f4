/*
 * Holds a response code and a raw string payload in two public fields.
 */
package common.core;

public class Auth {
    public String code;
    public String data;
}
