/*
 * Declares a final class with no fields, methods or constructors.
 */
package work.anzy.anan;

public final class EmptyStub {
}
