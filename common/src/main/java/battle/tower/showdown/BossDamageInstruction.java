/*
 * Turns a -bossdamage Showdown message into damage against the boss HP tracked in BossInstance,
 * then sends health packets to clients. invoke first looks up the battle's BossInstance; once that
 * instance is finished it only reports 0 health for the slot. Otherwise it parses the percentage,
 * scales it by the base entity HP and hands it to syncHealth. It then keeps the Pokémon's own
 * health at least 1 while the boss lives, and sends the current HP in one packet and the HP
 * fraction in the other.
 */
package battle.tower.showdown;

import battle.tower.battle.BossInstance;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.net.messages.client.battle.BattleHealthChangePacket;

import kotlin.Pair;

/**
 * |-bossdamage|POKEMON|PERCENT — applies damage to the boss's virtual HP.
 *
 * Reads the damage percentage from the message, scales it by the boss's base HP,
 * syncs it through BossInstance.syncHealth and updates the displayed health.
 */
public class BossDamageInstruction implements InterpreterInstruction {
    /**
     * Passed to sendSidedUpdate to choose which of the two packets each side receives; the public
     * message supplies the Pokémon and percentage, the private one the PNX slot.
     */
    private final BattleActor actor;
    private final BattleMessage publicMessage;
    private final BattleMessage privateMessage;

    public BossDamageInstruction(BattleActor actor, BattleMessage publicMessage, BattleMessage privateMessage) {
        this.actor = actor;
        this.publicMessage = publicMessage;
        this.privateMessage = privateMessage;
    }

    @Override
    public void invoke(PokemonBattle battle) {
        BossInstance instance = BossInstance.getForBattle(battle.getBattleId());
        if (instance == null) return;

        if (instance.isFinished()) {
            Pair<String, String> pnxUuid = privateMessage.pnxAndUuid(0);
            if (pnxUuid != null) {
                String pnx = pnxUuid.getFirst();
                battle.sendSidedUpdate(actor, new BattleHealthChangePacket(pnx, 0.0F, null),
                        new BattleHealthChangePacket(pnx, 0.0F, null), false);
            }
            return;
        }

        BattlePokemon battlePokemon = publicMessage.battlePokemon(0, battle);
        if (battlePokemon == null) return;

        String dmgArg = publicMessage.argumentAt(1);
        if (dmgArg == null) return;

        float damagePercent;
        try {
            // Only the first space-separated token is parsed, so "25 extra" yields 25; an
            // unparsable value makes the message a no-op.
            damagePercent = Float.parseFloat(dmgArg.split(" ")[0]);
        } catch (NumberFormatException e) {
            return;
        }

        // With 25 percent and a base HP of 400, damage is 0.25 × 400 = 100; zero or negative
        // results are ignored.
        float damage = (damagePercent / 100f) * instance.getBaseEntityHp();
        if (damage <= 0f) return;

        instance.syncHealth(battle, damage);

        if (!instance.isFinished() && instance.getCurrentHealth() > 0f) {
            // Rounds remaining HP but keeps it at least 1, e.g. 0.4 rounds to 0 and becomes 1, so
            // the Pokémon stays alive while the boss is unfinished.
            battlePokemon.getEffectedPokemon().setCurrentHealth(Math.max(1, Math.round(instance.getCurrentHealth())));
        }

        Pair<String, String> pnxUuid = privateMessage.pnxAndUuid(0);
        if (pnxUuid != null) {
            String pnx = pnxUuid.getFirst();
            // For example, 300 of 400 HP gives a ratio of 0.75.
            float ratio = instance.getCurrentHealth() / instance.getMaxHealth();
            battle.sendSidedUpdate(actor,
                    new BattleHealthChangePacket(pnx, instance.getCurrentHealth(), null),
                    new BattleHealthChangePacket(pnx, ratio, null), false);
        }
    }
}
