/*
 * Holds the game's id, which is set once in the constructor and has no setter.
 */
package cn.uc.gamesdk.global;

/**
 * 游戏接入参数
 */
public class GameParam {

    private int gameId;

    public GameParam(int gameId) {
        this.gameId = gameId;
    }

    public int getGameId() {
        return gameId;
    }
}
