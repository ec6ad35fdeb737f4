/*
 * Holder for one user id string, kept in a public field.
 */
package common.core;

public class UserId {
    public String userid;
}
