/*
 * After Cobblemon's Graal Showdown service opens its connection, this mixin reads a bundled
 * bossbattle.js resource and passes its text, under the name "bossbattle", to a JS global function
 * receiveConditionData. Every Graal object is reached by reflection: context, then "js" bindings,
 * then the member, then execute. Each failure is logged and the hook returns, and any exception is
 * caught, so opening the connection carries on.
 */
package battle.tower.mixin;

import battle.tower.BattleTower;

import com.cobblemon.mod.common.battles.runner.graal.GraalShowdownService;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pipes bossbattle.js data into Showdown's JS context after the connection is established.
 */
@Mixin(value = GraalShowdownService.class, remap = false)
public class GraalShowdownServiceMixin {

    /**
     * Injecting at RETURN runs this after openConnection finishes, so the context it set up can be
     * queried.
     */
    @Inject(method = "openConnection()V", at = @At("RETURN"), remap = false)
    private void battleTower$registerBossCondition(CallbackInfo ci) {
        try {
            String conditionJs = loadConditionJs();
            if (conditionJs == null) {
                BattleTower.LOGGER.error("[BossCondition] Failed to load bossbattle.js from resources");
                return;
            }

            // Newlines become spaces and carriage returns are dropped, so "a\r\nb" becomes "a\r b"
            // and then "a b", sending the script as one line.
            String js = conditionJs.replace("\n", " ").replace("\r", "");

            GraalShowdownService self = (GraalShowdownService) (Object) this;
            // A missing getContext, getBindings or getMember method throws here and is logged by
            // the outer catch.
            Method getContext = GraalShowdownService.class.getMethod("getContext");
            Object context = getContext.invoke(self);
            Method getBindings = context.getClass().getMethod("getBindings", String.class);
            Object jsBindings = getBindings.invoke(context, "js");
            Method getMember = jsBindings.getClass().getMethod("getMember", String.class);
            Object fn = getMember.invoke(jsBindings, "receiveConditionData");

            if (fn == null) {
                BattleTower.LOGGER.error("[BossCondition] receiveConditionData not found in JS global scope");
                return;
            }

            // The member may still exist as a JS null/undefined value
            try {
                // If looking up or calling isNull fails, the check is skipped and execute is still
                // attempted.
                Method isNull = fn.getClass().getMethod("isNull");
                if ((Boolean) isNull.invoke(fn)) {
                    BattleTower.LOGGER.error("[BossCondition] receiveConditionData is null/undefined in JS");
                    return;
                }
            } catch (Exception ignored) {}

            Method execute = fn.getClass().getMethod("execute", Object[].class);
            // The array is cast to Object so invoke passes it as the single varargs parameter of
            // execute rather than spreading its two elements.
            execute.invoke(fn, (Object) new Object[]{ "bossbattle", js });

        } catch (Exception e) {
            BattleTower.LOGGER.error("[BossCondition] Failed to register bossbattle condition", e);
        }
    }

    /**
     * Returns the resource decoded as UTF-8, or null when it is absent or reading fails;
     * try-with-resources closes the stream.
     */
    private String loadConditionJs() {
        try (InputStream is = GraalShowdownServiceMixin.class.getResourceAsStream(
                "/data/cobblemon_battle_tower/cobblemon_battle_tower/showdown/conditions/bossbattle.js")) {
            if (is == null) return null;
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            BattleTower.LOGGER.error("[BossCondition] Error reading bossbattle.js", e);
            return null;
        }
    }
}
