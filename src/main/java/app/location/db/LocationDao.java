/*
 * An interface with no members, implemented by RoomLocationDao in the same package.
 */
package app.location.db;

public interface LocationDao {
}
