/*
 * Shares one boss health pool across every battle linked to it. addBattle links a battle and
 * records it in the static battle-to-boss map read by getForBattle and BattleTowerManager.
 * syncHealth is synchronized on the instance: it subtracts the reported damage, mirrors the pool
 * to the other battles and, once the pool is empty, forces a player win in all of them. From then
 * on the finished flag turns every further report into a no-op.
 */
package battle.tower.battle;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.net.messages.client.battle.BattleHealthChangePacket;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A boss whose health pool may be fought in several battles at once. Showdown only reports the
 * damage; the pool decides when the boss is beaten.
 */
public class BossInstance {
    /**
     * The boss's Showdown position: slot a of side p2, the AI side in these battles.
     */
    private static final String BOSS_PNX = "p2a";
    private static final Map<UUID, BossInstance> BY_BATTLE = new ConcurrentHashMap<>();

    private final float maxHealth;
    private final int baseEntityHp;
    /**
     * Copy-on-write lets syncHealth iterate while another thread links a battle, since addBattle
     * is not synchronized.
     */
    private final List<PokemonBattle> battles = new CopyOnWriteArrayList<>();
    private float currentHealth;
    private boolean finished;

    /**
     * @param maxHealth    the shared pool
     * @param baseEntityHp the boss Pokemon's own max HP, which Showdown's percentages refer to
     */
    public BossInstance(float maxHealth, int baseEntityHp) {
        this.maxHealth = maxHealth;
        this.baseEntityHp = baseEntityHp;
        this.currentHealth = maxHealth;
    }

    public static BossInstance getForBattle(UUID battleId) {
        return BY_BATTLE.get(battleId);
    }

    void addBattle(PokemonBattle battle) {
        battles.add(battle);
        BY_BATTLE.put(battle.getBattleId(), this);
    }

    /**
     * Lowers the pool by damage dealt in the source battle and shows the new health in every
     * other battle of this boss. At 0 the boss is finished and each battle ends as the players'
     * win.
     */
    public synchronized void syncHealth(PokemonBattle source, float damage) {
        if (finished) return;
        // Clamped at 0 so that overkill cannot go negative: 1100 left and 5000 damage gives 0.
        currentHealth = Math.max(0f, currentHealth - damage);
        for (PokemonBattle battle : battles) {
            // The source battle is skipped; it updates its clients through the damage messages it
            // is processing.
            if (battle != source) {
                // The p2 actor receives the absolute pool and the other side the fraction: with
                // 1200 max and 1100 left, that is 1100 and about 0.917.
                battle.sendSidedUpdate(battle.getActor("p2"),
                        new BattleHealthChangePacket(BOSS_PNX, currentHealth, null),
                        new BattleHealthChangePacket(BOSS_PNX, currentHealth / maxHealth, null), false);
            }
        }
        if (currentHealth <= 0f) {
            finished = true;
            for (PokemonBattle battle : battles) {
                // Every linked battle, the source included, gets Showdown's forcewin command for
                // side p1.
                battle.writeShowdownAction(">forcewin p1");
            }
        }
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    public float getCurrentHealth() {
        return currentHealth;
    }

    public int getBaseEntityHp() {
        return baseEntityHp;
    }

    public boolean isFinished() {
        return finished;
    }
}
