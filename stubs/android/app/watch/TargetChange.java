/*
 * Stand-in for a Firestore internal type that app/watch is written against (Firestore is not
 * served and its watch engine is not rebuilt here): only the members app/watch calls.
 */
package app.watch;

/** What changed for one listen target. */
public class TargetChange {
}
