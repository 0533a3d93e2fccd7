/*
 * Lazily created singleton that builds a PlayerBackend for one of three engines and records the
 * last requested type in playerType. The Vitamio and Apollo creators return null when construction
 * throws, so their results need a null check.
 */
package com.lanreza.eletube.media.player.engine;

import android.content.Context;

public final class PlayerFactory {
    public static PlayerFactory instance = null;
    // 0 = system player, 1 = Vitamio, 2 = Apollo
    public int playerType = 0;

    private PlayerFactory() {
    }

    /**
     * Being static synchronized, the method already holds the PlayerFactory.class monitor, so the
     * inner block just re-enters that same reentrant lock.
     */
    public static synchronized PlayerFactory getInstance() {
        synchronized (PlayerFactory.class) {
            if (instance == null) {
                instance = new PlayerFactory();
            }
            return instance;
        }
    }

    public final PlayerBackend createVitamioPlayer(Context context) {
        // playerType is set before the attempt, so it reads 1 even when this method returns null.
        this.playerType = 1;
        try {
            return new VitamioPlayer(context.getApplicationContext());
        } catch (UnsatisfiedLinkError e) {
            return null;
        }
    }

    public final PlayerBackend createSystemPlayer() {
        this.playerType = 0;
        return new SystemPlayer();
    }

    public final PlayerBackend createApolloPlayer(Context context) {
        this.playerType = 2;
        try {
            return new ApolloPlayer(context.getApplicationContext());
        } catch (Throwable th) {
            return null;
        }
    }
}
