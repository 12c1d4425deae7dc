/*
 * Stand-in game server (see GameServer): the paths of this part of the game.
 */
package gameserver;

class PredictionRoutes {

	static void register(GameServer server) {
	}
}
