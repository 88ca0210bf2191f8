/*
 * Stand-in for a Firestore internal type that app/watch is written against (Firestore is not
 * served and its watch engine is not rebuilt here): only the members app/watch calls.
 */
package app.core;

/** One change a watch stream reports (a document or target change). */
public class WatchChange {
}
