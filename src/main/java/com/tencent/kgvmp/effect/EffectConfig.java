/*
 * Maps a fixed set of labelled effects to integer values and turns a label string back into its
 * constant, falling back to EFFECT1 when no label matches.
 */
package com.tencent.kgvmp.effect;

public class EffectConfig {

  public enum Effect {
    EFFECT1("EFFECT1", 65),
    EFFECT2("EFFECT2", 50),
    EFFECT3("EFFECT3", 35),
    EFFECT4("EFFECT4", 40),
    EFFECT5("EFFECT5", 30),
    EFFECT6("EFFECT6", 30),
    EFFECT7("EFFECT7", 30),
    EFFECT8("EFFECT8", 25),
    EFFECT9("EFFECT9", 25),
    EFFECT10("EFFECT10", 25),
    EFFECT11("EFFECT11", 25),
    EFFECT12("EFFECT12", 25),
    EFFECT13("EFFECT13", 20),
    EFFECT14("EFFECT14", 20),
    EFFECT15("EFFECT15", 20),
    EFFECT16("EFFECT16", 20),
    EFFECT17("EFFECT17", 20),
    EFFECT18("EFFECT18", 20);

    private String label;
    private int value;

    Effect(String label, int value) {
      this.label = label;
      this.value = value;
    }

    /**
     * Scans every constant and compares labels with equals. A null, unknown or differently cased
     * label returns EFFECT1 rather than null, so callers cannot tell a miss from a real EFFECT1.
     */
    public static Effect fromLabel(String label) {
      for (Effect effect : Effect.values()) {
        if (effect.getLabel().equals(label)) {
          return effect;
        }
      }
      return EFFECT1;
    }

    String getLabel() {
      return label;
    }

    int getValue() {
      return value;
    }
  }
}
