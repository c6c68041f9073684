package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound class, which no registry here serves. The game only
 * declares fields of this type and calls none of its members, so it holds none.
 */
public class Sound {
}
