// Stand-in for Cobblemon's Pokemon: health, Gigantamax factor and Tera type.
package com.cobblemon.mod.common.pokemon;

import java.util.UUID;

public class Pokemon {
    private final UUID uuid = UUID.randomUUID();
    private final int maxHealth;
    private int currentHealth;
    private boolean gmaxFactor;
    private String teraType;

    public Pokemon(int maxHealth) {
        this.maxHealth = maxHealth;
        this.currentHealth = maxHealth;
    }

    public UUID getUuid() { return uuid; }
    public int getMaxHealth() { return maxHealth; }
    public int getCurrentHealth() { return currentHealth; }
    /**
     * The value is stored as given, with no clamp to the range 0 to maxHealth as Cobblemon's
     * Pokemon applies.
     */
    public void setCurrentHealth(int currentHealth) { this.currentHealth = currentHealth; }
    public boolean getGmaxFactor() { return gmaxFactor; }
    public void setGmaxFactor(boolean gmaxFactor) { this.gmaxFactor = gmaxFactor; }
    public String getTeraType() { return teraType; }
    public void setTeraType(String teraType) { this.teraType = teraType; }
}
