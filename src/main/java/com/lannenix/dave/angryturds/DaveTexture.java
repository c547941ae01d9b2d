/*
 * Declares an empty class with no fields or methods.
 */
package com.lannenix.dave.angryturds;

public class DaveTexture {
}
