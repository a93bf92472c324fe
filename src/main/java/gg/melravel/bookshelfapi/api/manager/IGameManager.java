/*
 * A getter and setter pair for one PVP on/off flag.
 */
package gg.melravel.bookshelfapi.api.manager;

public interface IGameManager {

    boolean isPVPEnabled();

    void setPVPEnabled(boolean enabled);
}
