// Stand-in for Cobblemon's Showdown engine, run in GraalJS: conditions, battles with their active
// Pokemon, and hits that run the target's volatiles before the damage is printed.
const conditions = {};
const battleMap = new Map();

function receiveConditionData(id, source) {
    conditions[id] = (0, eval)('(' + source + ')');
}

class Battle {
    constructor() {
        this.pokemon = {};
        this.output = [];
    }
    getPokemonByPNX(pnx) {
        return this.pokemon[pnx];
    }
    add(...parts) {
        this.output.push('|' + parts.join('|'));
    }
    addSplit(side, secret, shared) {
        this.output.push('|split|' + side, '|' + secret.join('|'), '|' + (shared || secret).join('|'));
    }
    damage(amount, target, source, effect) {
        for (const id in target.volatiles) {
            const condition = conditions[id];
            if (condition && condition.onDamage) {
                const result = condition.onDamage.call(this, amount, target, source, effect);
                if (typeof result === 'number') amount = result;
            }
        }
        target.hp = Math.max(0, target.hp - amount);
        this.addSplit(target.side.id, ['-damage', target, target.hp + '/' + target.maxhp],
            ['-damage', target, Math.ceil(100 * target.hp / target.maxhp) + '/100']);
    }
}

function addPokemon(battleId, pnx, uuid, hp, maxhp) {
    if (!battleMap.has(battleId)) battleMap.set(battleId, {battle: new Battle()});
    battleMap.get(battleId).battle.pokemon[pnx] = {
        hp, maxhp, side: {id: pnx.substring(0, 2)}, volatiles: {},
        addVolatile(id) {
            if (!conditions[id]) return false;
            this.volatiles[id] = {id};
            return true;
        },
        toString() {
            return pnx + ': ' + uuid;
        }
    };
}

function hit(battleId, pnx, amount) {
    const battle = battleMap.get(battleId).battle;
    battle.damage(amount, battle.getPokemonByPNX(pnx));
    return battle.output.splice(0).join('\n');
}
