/*
 * Empty final class with no members, holding no state or behavior.
 */
package com.galtaza.babygo;

public final class Placeholder {}
