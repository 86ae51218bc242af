// Stand-in for MineColonies' IColonyEvent: an event (such as a raid) running in a colony.
package com.minecolonies.api.colony.colonyEvents;

public interface IColonyEvent {
}
