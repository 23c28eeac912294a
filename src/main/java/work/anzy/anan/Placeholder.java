/*
 * Declares an empty final class with no members or behavior.
 */
package work.anzy.anan;

public final class Placeholder {
}
