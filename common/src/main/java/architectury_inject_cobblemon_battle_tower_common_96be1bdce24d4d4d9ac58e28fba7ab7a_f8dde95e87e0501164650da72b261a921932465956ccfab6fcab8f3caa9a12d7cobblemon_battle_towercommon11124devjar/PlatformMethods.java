/*
 * Returns the fixed platform name "neoforge" to common code that asks which loader target it runs
 * on.
 */
package architectury_inject_cobblemon_battle_tower_common_96be1bdce24d4d4d9ac58e28fba7ab7a_f8dde95e87e0501164650da72b261a921932465956ccfab6fcab8f3caa9a12d7cobblemon_battle_towercommon11124devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
