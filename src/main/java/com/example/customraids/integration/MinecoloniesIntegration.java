/*
 * Reaches the MineColonies colony API only through reflection, so this class needs MineColonies
 * classes only at run time. The colony helpers get the colony manager from the API singleton, find
 * a colony either nearest to a position or by numeric id, then call colony or raider-manager
 * methods by name. Lookup and invocation failures are caught and returned as null, false, -1 or an
 * empty list, which callers must check. Raid triggering builds a RaidSettings object reflectively
 * and retries once with barbarian_raid when custom_raid fails. Guard and citizen checks match
 * class-name substrings first, then citizen and job data.
 */
package com.example.customraids.integration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Optional MineColonies integration via reflection.
 */
public class MinecoloniesIntegration {
  private static final Logger LOGGER = LogManager.getLogger();

  /** Default custom raid type. */
  public static final String DEFAULT_CUSTOM_RAID_TYPE = "custom_raid";

  /** Default MineColonies raid types. */
  public static final String[] DEFAULT_MINECOLONIES_RAID_TYPES = {
      "custom_raid",
      "amazon_raid",
      "barbarian_raid",
      "drowned_pirate_raid",
      "egyptian_raid",
      "norsemen_raid",
      "pirate_ground_raid",
      "pirate_raid"
  };

  /**
   * Resolves the closest colony center within the dimension.
   */
  public static BlockPos findClosestColonyCenter(Level level, BlockPos nearPos) {
    try {
      // A null colony manager or no nearby colony both end here as null; a missing API class
      // throws and reaches the catch instead.
      Object closestColony = getClosestColony(level, nearPos);
      if (closestColony == null) {
        return null;
      }

      Method getCenter = closestColony.getClass().getMethod("getCenter");
      return (BlockPos) getCenter.invoke(closestColony);
    } catch (Exception e) {
      // The catch also covers a getCenter result that is not a BlockPos, since the cast then
      // throws ClassCastException; every failure returns null.
      LOGGER.debug("Could not resolve nearest colony center: {}", e.getMessage());
      return null;
    }
  }

  /**
   * Checks whether a position is inside the closest colony borders.
   */
  public static boolean isPlayerInsideClosestColony(Level level, BlockPos playerPos) {
    try {
      Object closestColony = getClosestColony(level, playerPos);
      if (closestColony == null) {
        return false;
      }

      // getMethod needs the declared parameter types to be exactly Level and BlockPos, or it
      // throws NoSuchMethodException and the result is false.
      Method isCoordInColony = closestColony.getClass().getMethod("isCoordInColony", Level.class, BlockPos.class);
      Object result = isCoordInColony.invoke(closestColony, level, playerPos);
      // A null or non-Boolean return counts as outside the colony.
      return result instanceof Boolean && (Boolean) result;
    } catch (Exception e) {
      LOGGER.debug("Could not validate colony membership: {}", e.getMessage());
      return false;
    }
  }

  /**
   * Triggers a native MineColonies raid event on the closest colony.
   *
   * <p>If a {@code custom_raid} attempt does not succeed, one retry with
   * {@code barbarian_raid} is made.</p>
   */
  public static boolean triggerNativeRaid(Level level, BlockPos nearPos, String raidType, Integer raiderAmount) {
    // Passing a null anchor makes the five-argument overload spawn at the colony center.
    return triggerNativeRaid(level, nearPos, null, raidType, raiderAmount);
  }

  /**
   * Triggers a native MineColonies raid event with explicit spawn anchor.
   */
  public static boolean triggerNativeRaid(Level level, BlockPos nearPos, BlockPos raidSpawnAnchor, String raidType,
      Integer raiderAmount) {
    try {
      Object closestColony = getClosestColony(level, nearPos);
      if (closestColony == null) {
        return false;
      }

      Method getCenter = closestColony.getClass().getMethod("getCenter");
      BlockPos colonyCenter = (BlockPos) getCenter.invoke(closestColony);

      Method getRaiderManager = closestColony.getClass().getMethod("getRaiderManager");
      Object raiderManager = getRaiderManager.invoke(closestColony);
      if (raiderManager == null) {
        return false;
      }

      // The '$' names a nested class; the constructor must match all five parameter types exactly,
      // including the boxed Integer, so a null raiderAmount can be passed through.
      Class<?> raidSettingsClass = Class.forName("com.minecolonies.api.colony.managers.interfaces.IRaiderManager$RaidSettings");
      java.lang.reflect.Constructor<?> ctor = raidSettingsClass.getConstructor(boolean.class, String.class, boolean.class,
          Integer.class, BlockPos.class);

      BlockPos effectiveAnchor = (raidSpawnAnchor != null) ? raidSpawnAnchor : colonyCenter;
      Object settings = ctor.newInstance(true, raidType, true, raiderAmount, effectiveAnchor);

      Method raiderEvent = raiderManager.getClass().getMethod("raiderEvent", raidSettingsClass);
      Object result = raiderEvent.invoke(raiderManager, settings);
      // The result is compared by its string form, ignoring case, so an enum constant SUCCESS or
      // the string "success" both count; null is a failure.
      boolean success = result != null && "SUCCESS".equalsIgnoreCase(String.valueOf(result));
      LOGGER.info("MineColonies raiderEvent type={} near={} anchor={} result={} success={}",
          raidType, nearPos, effectiveAnchor, result, success);

      // If custom_raid did not succeed, try barbarian fallback once.
      if (!success && DEFAULT_CUSTOM_RAID_TYPE.equals(raidType)) {
        // The retry reuses the resolved anchor and cannot recurse again, because "barbarian_raid"
        // never equals custom_raid; e.g. custom_raid fails, barbarian_raid runs once, and its
        // result is returned.
        return triggerNativeRaid(level, nearPos, effectiveAnchor, "barbarian_raid", raiderAmount);
      }

      return success;
    } catch (Exception e) {
      LOGGER.warn("Could not trigger native MineColonies raid: {}", e.getMessage());
      // Here the caller's original anchor is passed, possibly null, so the retry recomputes the
      // colony center itself.
      if (DEFAULT_CUSTOM_RAID_TYPE.equals(raidType)) {
        return triggerNativeRaid(level, nearPos, raidSpawnAnchor, "barbarian_raid", raiderAmount);
      }
      return false;
    }
  }

  /**
   * Returns the MineColonies raid level of the closest colony.
   *
   * @return raid level, or -1 when not available.
   */
  public static int getColonyRaidLevel(Level level, BlockPos nearPos) {
    try {
      Object closestColony = getClosestColony(level, nearPos);
      if (closestColony == null) {
        return -1;
      }

      Method getRaiderManager = closestColony.getClass().getMethod("getRaiderManager");
      Object raiderManager = getRaiderManager.invoke(closestColony);
      if (raiderManager == null) {
        return -1;
      }

      Method getColonyRaidLevel = raiderManager.getClass().getMethod("getColonyRaidLevel");
      Object raidLevel = getColonyRaidLevel.invoke(raiderManager);
      // The pattern match unboxes an Integer; any other return type, such as a Long, gives -1.
      return (raidLevel instanceof Integer intLevel) ? intLevel : -1;
    } catch (Exception e) {
      LOGGER.debug("Could not read colony raid level: {}", e.getMessage());
      return -1;
    }
  }

  /**
   * Finds colony center by colony id.
   */
  public static BlockPos findColonyCenterById(Level level, int colonyId) {
    try {
      // getColonyById first tries a direct id lookup, then scans all colonies, so this can be
      // slower than the closest-colony path.
      Object colony = getColonyById(level, colonyId);
      if (colony == null) {
        return null;
      }

      Method getCenter = colony.getClass().getMethod("getCenter");
      return (BlockPos) getCenter.invoke(colony);
    } catch (Exception e) {
      LOGGER.debug("Could not resolve colony center by id {}: {}", colonyId, e.getMessage());
      return null;
    }
  }

  /**
   * Returns raid level for a colony by id.
   *
   * @return raid level, or -1 when not available.
   */
  public static int getColonyRaidLevelById(Level level, int colonyId) {
    try {
      Object colony = getColonyById(level, colonyId);
      if (colony == null) {
        return -1;
      }

      Method getRaiderManager = colony.getClass().getMethod("getRaiderManager");
      Object raiderManager = getRaiderManager.invoke(colony);
      if (raiderManager == null) {
        return -1;
      }

      Method getColonyRaidLevel = raiderManager.getClass().getMethod("getColonyRaidLevel");
      Object raidLevel = getColonyRaidLevel.invoke(raiderManager);
      // Same raid-level reading as getColonyRaidLevel, differing only in how the colony is found.
      return (raidLevel instanceof Integer intLevel) ? intLevel : -1;
    } catch (Exception e) {
      LOGGER.debug("Could not read colony raid level by id {}: {}", colonyId, e.getMessage());
      return -1;
    }
  }

  /**
   * Lists currently known colony ids in the given level.
   */
  public static java.util.List<Integer> getAllColonyIds(Level level) {
    try {
      Object colonyManager = getColonyManager(level);
      if (colonyManager == null) {
        // Both empty-result paths return a new mutable ArrayList, never a shared empty list.
        return new java.util.ArrayList<>();
      }

      Collection<Object> all = getAllColonies(colonyManager, level);
      java.util.List<Integer> ids = new java.util.ArrayList<>();

      for (Object colony : all) {
        // Each colony has its own try, so one colony whose getID fails is skipped instead of
        // emptying the whole list; only getID is tried here.
        try {
          Method getID = colony.getClass().getMethod("getID");
          Object id = getID.invoke(colony);
          if (id instanceof Integer intId) {
            ids.add(intId);
          }
        } catch (Exception ignored) {
        }
      }

      return ids;
    } catch (Exception e) {
      LOGGER.debug("Could not retrieve colony IDs: {}", e.getMessage());
      return new java.util.ArrayList<>();
    }
  }

  /**
   * Returns true when the given entity is a MineColonies guard-like entity.
   */
  public static boolean isMineColoniesGuard(net.minecraft.world.entity.Entity entity) {
    if (entity == null) {
      return false;
    }

    // "guardian" is excluded so vanilla Guardian and ElderGuardian, whose lowercase names contain
    // "guard", are not matched.
    String className = entity.getClass().getName().toLowerCase(java.util.Locale.ROOT);
    if (className.contains("entitymercenary") || (className.contains("guard") && !className.contains("guardian")) || className.contains("knight") || className.contains("ranger")) {
      return true;
    }

    // getCitizen is tried only when getCitizenData is missing, throws or returns null.
    Object citizenData = invokeNoArgs(entity, "getCitizenData");
    if (citizenData == null) {
      citizenData = invokeNoArgs(entity, "getCitizen");
    }

    if (citizenData != null) {
      Object job = invokeNoArgs(citizenData, "getJob");
      if (job == null) {
        job = invokeNoArgs(citizenData, "getJobName");
      }
      if (job == null) {
        job = invokeNoArgs(citizenData, "getJobDisplayName");
      }

      if (job != null) {
        // String.valueOf uses the job object's toString, so the match depends on that text, not on
        // its type.
        String jobText = String.valueOf(job).toLowerCase(java.util.Locale.ROOT);
        // Once any job value is found, it alone decides the result.
        return jobText.contains("guard") || jobText.contains("ranger") || jobText.contains("knight") || jobText.contains("mercenary");
      }
    }

    return false;
  }

  /**
   * Returns true when the entity is a MineColonies citizen.
   */
  public static boolean isMineColoniesCitizen(net.minecraft.world.entity.Entity entity) {
    if (entity == null) {
      return false;
    }

    String className = entity.getClass().getName().toLowerCase(java.util.Locale.ROOT);
    if (className.contains("entitycitizen")) {
      return true;
    }

    // Any entity with a public no-argument getCitizenData returning non-null counts as a citizen.
    return invokeNoArgs(entity, "getCitizenData") != null;
  }

  /**
   * Returns null for a null target, a missing or non-public method, a thrown exception or a
   * genuine null return, so callers cannot tell these apart.
   */
  private static Object invokeNoArgs(Object target, String methodName) {
    if (target == null) {
      return null;
    }

    try {
      Method method = target.getClass().getMethod(methodName);
      return method.invoke(target);
    } catch (Exception ignored) {
      return null;
    }
  }

  /**
   * Exceptions propagate on purpose; each public caller's catch maps them to its own sentinel.
   */
  private static Object getClosestColony(Level level, BlockPos nearPos) throws Exception {
    Object colonyManager = getColonyManager(level);
    if (colonyManager == null) {
      return null;
    }

    Method getClosestColony = colonyManager.getClass().getMethod("getClosestColony", Level.class, BlockPos.class);
    return getClosestColony.invoke(colonyManager, level, nearPos);
  }

  /**
   * The direct result is checked against the id because tryGetColonyByIdDirect may call any method
   * that fits its loose pattern.
   */
  private static Object getColonyById(Level level, int colonyId) throws Exception {
    Object colonyManager = getColonyManager(level);
    if (colonyManager == null) {
      return null;
    }

    Object colony = tryGetColonyByIdDirect(colonyManager, level, colonyId);
    if (isMatchingColonyId(colony, colonyId)) {
      return colony;
    }

    Collection<Object> all = getAllColonies(colonyManager, level);
    for (Object candidate : all) {
      if (isMatchingColonyId(candidate, colonyId)) {
        return candidate;
      }
    }

    return null;
  }

  /**
   * Nothing is cached: each call loads the class and fetches the API singleton, and
   * ClassNotFoundException propagates when MineColonies is absent.
   */
  private static Object getColonyManager(Level level) throws Exception {
    Class<?> apiClass = Class.forName("com.minecolonies.api.IMinecoloniesAPI");
    Method getInstance = apiClass.getMethod("getInstance");
    Object api = getInstance.invoke(null);

    Method getColonyManager = apiClass.getMethod("getColonyManager");
    return getColonyManager.invoke(api);
  }

  /**
   * Uses the first public method whose name contains "colony" and whose parameters are (int),
   * (int, Level) or (Level, int). The result of the first invocation that does not throw is
   * returned, even null, so later candidates are not tried. getMethods has no guaranteed order.
   */
  private static Object tryGetColonyByIdDirect(Object colonyManager, Level level, int colonyId) {
    for (Method method : colonyManager.getClass().getMethods()) {
      if (!method.getName().toLowerCase(java.util.Locale.ROOT).contains("colony")) {
        continue;
      }

      Class<?>[] params = method.getParameterTypes();
      try {
        if (params.length == 1 && (params[0] == int.class || params[0] == Integer.class)) {
          return method.invoke(colonyManager, colonyId);
        }
        if (params.length == 2) {
          if ((params[0] == int.class || params[0] == Integer.class) && Level.class.isAssignableFrom(params[1])) {
            return method.invoke(colonyManager, colonyId, level);
          }
          if (Level.class.isAssignableFrom(params[0]) && (params[1] == int.class || params[1] == Integer.class)) {
            return method.invoke(colonyManager, level, colonyId);
          }
        }
      } catch (Exception ignored) {
      }
    }

    return null;
  }

  private static Collection<Object> getAllColonies(Object colonyManager, Level level) {
    for (Method method : colonyManager.getClass().getMethods()) {
      // "colon" is used instead of "colony" so plural names match: "getcolonies" contains "colon"
      // but not "colony".
      if (!method.getName().toLowerCase(java.util.Locale.ROOT).contains("colon")) {
        continue;
      }

      Class<?>[] params = method.getParameterTypes();
      try {
        Object result;
        if (params.length == 0) {
          result = method.invoke(colonyManager);
        } else if (params.length == 1 && Level.class.isAssignableFrom(params[0])) {
          result = method.invoke(colonyManager, level);
        } else {
          continue;
        }

        // An empty or unconvertible result moves on to the next candidate rather than being
        // returned.
        Collection<Object> converted = convertToCollection(result);
        if (!converted.isEmpty()) {
          return converted;
        }
      } catch (Exception ignored) {
      }
    }

    return Collections.emptyList();
  }

  private static Collection<Object> convertToCollection(Object result) {
    if (result == null) {
      return Collections.emptyList();
    }

    // Map values are taken, so a map keyed by id yields the colony objects themselves.
    if (result instanceof Map<?, ?> map) {
      return new ArrayList<>(map.values());
    }

    if (result instanceof Collection<?> collection) {
      return new ArrayList<>(collection);
    }

    // An Iterable that is not a Collection is copied element by element.
    if (result instanceof Iterable<?> iterable) {
      ArrayList<Object> list = new ArrayList<>();
      for (Object value : iterable) {
        list.add(value);
      }
      return list;
    }

    return Collections.emptyList();
  }

  /**
   * Tries getID, then getId, then a field named id. The first that yields an Integer decides the
   * result, even when it does not match. getDeclaredField sees only the runtime class's own
   * fields, not inherited ones.
   */
  private static boolean isMatchingColonyId(Object colony, int colonyId) {
    if (colony == null) {
      return false;
    }

    try {
      Method getId = colony.getClass().getMethod("getID");
      Object value = getId.invoke(colony);
      if (value instanceof Integer integerValue) {
        // colonyId is an int, so integerValue is unboxed and compared by value, not by reference.
        return integerValue == colonyId;
      }
    } catch (Exception ignored) {
    }

    try {
      Method getId = colony.getClass().getMethod("getId");
      Object value = getId.invoke(colony);
      if (value instanceof Integer integerValue) {
        return integerValue == colonyId;
      }
    } catch (Exception ignored) {
    }

    try {
      Field idField = colony.getClass().getDeclaredField("id");
      idField.setAccessible(true);
      Object value = idField.get(colony);
      if (value instanceof Integer integerValue) {
        return integerValue == colonyId;
      }
    } catch (Exception ignored) {
    }

    return false;
  }
}
