/*
 * Declares ProfileBase, an abstract class with no members.
 */
package cn.obvalia.moments.profile;

public abstract class ProfileBase {
}
