/*
 * Declares World as an empty class with no fields or methods.
 */
package com.badlogic.androidgames.diamonds;

public class World {
}
