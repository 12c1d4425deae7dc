/*
 * Stand-in game server (see GameServer): the paths of this part of the game.
 */
package gameserver;

class LineupRoutes {

	static void register(GameServer server) {
	}
}
