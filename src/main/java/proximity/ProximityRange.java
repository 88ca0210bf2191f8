/*
 * Lists the proximity ranges a beacon reading can fall into.
 */
package proximity;

public enum ProximityRange {
  UNKNOWN,
  IMMEDIATE,
  NEAR,
  FAR,
}
