{
    name: 'bossbattle',
    onDamage(damage, target, source, effect) {
        if (damage > 0) {
            const percent = damage / target.maxhp * 100;
            this.addSplit(target.side.id, ['-bossdamage', target, percent], ['-bossdamage', target, percent]);
        }
        return Math.min(damage, Math.max(0, target.hp - 1));
    }
}
