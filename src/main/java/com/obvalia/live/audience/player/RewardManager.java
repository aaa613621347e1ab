/*
 * Picks a random reward value from the online config's reward list. When that list is null or
 * empty, it picks 0 or 1 instead.
 */
package com.obvalia.live.audience.player;

import com.obvalia.baselogic.serverconfig.OnlineConfig;

import java.util.ArrayList;
import java.util.Random;

public class RewardManager {

  private final ArrayList rewardPool;

  public RewardManager(OnlineConfig onlineConfig) {
    rewardPool = onlineConfig.getRewardList();

    random = new Random(System.currentTimeMillis());
  }

  private final Random random;

  public int pickReward() {
    if (rewardPool == null || rewardPool.size() == 0) {
      // Math.abs can leave Integer.MIN_VALUE negative, but that value modulo 2 is still 0, so the
      // result is always 0 or 1.
      return Math.abs(random.nextInt()) % 2;
    }

    // Each list element is cast to int, so the elements must be Integer values.
    return (int) rewardPool.get(random.nextInt(rewardPool.size()));
  }
}
