/*
 * Declares no methods; it only gives the API's scoreboard manager a type.
 */
package gg.melravel.bookshelfapi.api.manager;

public interface IScoreboardManager {
}
