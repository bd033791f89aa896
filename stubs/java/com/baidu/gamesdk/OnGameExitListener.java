// Stand-in for the Baidu game SDK (com.baidu.gamesdk): told when the player confirms leaving the game.
package com.baidu.gamesdk;

public interface OnGameExitListener {
    void onGameExit();
}
