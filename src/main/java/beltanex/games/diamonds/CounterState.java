/*
 * Plain counters; a new instance starts with 3 lives and every other counter at zero.
 */
package beltanex.games.diamonds;

final class CounterState {
	int lives=3;
	int level=0;
	int combo=0;
	int bonus=0;
	int multiplier=0;
	int timer=0;
}
