/*
 * Holds an immutable snapshot of placer state (frequency mode, frequency, unit id, two corner
 * positions, a selection status and four flags) and a Builder for making altered copies. To change
 * a value, start a Builder from an existing model with the copy constructor, set the fields you
 * need and call build, which returns a new instance and leaves the source untouched. equals and
 * hashCode compare all ten fields, and they accept null for the two positions and the selection,
 * so models compare by value.
 */
package org.evbevex.core.placer;

/** 不可变占位器数据模型。 */
public final class DataModel {
    private final boolean frequencyMode;
    private final short frequency;
    private final short unitId;
    private final Pos pos1;
    private final Pos pos2;
    private final SelectionStatus selection;
    private final boolean hasCable;
    private final boolean hasPart;
    private final boolean hasSelection;
    private final boolean aeConnected;

    /**
     * The default instance of the DataModel class.
     * All flags are false, frequency and unit id are zero, both positions are at the origin
     * and selection is not allowed.
     */
    public static final DataModel DEFAULT = new DataModel(
            false, (short) 0, (short) 0,
            new Pos(0, 0, 0), new Pos(0, 0, 0),
            SelectionStatus.SELECTION_NOT_ALLOWED,
            false, false, false, false
    );

    /**
     * Stores every argument as given, without validation; pos1, pos2 and selection may be null,
     * and equals and hashCode accept that.
     */
    public DataModel(boolean frequencyMode, short frequency, short unitId, Pos pos1, Pos pos2,
                     SelectionStatus selection, boolean hasCable, boolean hasPart, boolean hasSelection, boolean aeConnected) {
        this.frequencyMode = frequencyMode;
        this.frequency = frequency;
        this.unitId = unitId;
        this.pos1 = pos1;
        this.pos2 = pos2;
        this.selection = selection;
        this.hasCable = hasCable;
        this.hasPart = hasPart;
        this.hasSelection = hasSelection;
        this.aeConnected = aeConnected;
    }

    /**
     * Creates a new {@code Builder} instance for constructing a {@code DataModel}.
     *
     * @return a new {@code Builder} instance.
     */
    public static Builder builder() {
        // The no-argument Builder starts from Java defaults: false flags, zero numbers and null
        // pos1, pos2 and selection. It does not start from DEFAULT, which uses origin positions
        // and SELECTION_NOT_ALLOWED, so unset fields differ between the two starting points.
        return new Builder();
    }

    public boolean frequencyMode() {
        return frequencyMode;
    }

    public short frequency() {
        return this.frequency;
    }

    public short unitId() {
        return this.unitId;
    }

    public Pos pos1() {
        return this.pos1;
    }

    public Pos pos2() {
        return this.pos2;
    }

    public SelectionStatus selection() {
        return this.selection;
    }

    public boolean hasCable() {
        return this.hasCable;
    }

    public boolean hasPart() {
        return this.hasPart;
    }

    public boolean hasSelection() {
        return this.hasSelection;
    }

    public boolean aeConnected() {
        return this.aeConnected;
    }

    /**
     * The primitive fields are checked first because they are cheap, and the object fields after
     * them. The pattern-matching instanceof rejects null and any other type.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DataModel other)) return false;
        if (this.frequencyMode() != (other.frequencyMode())) return false;
        if (this.frequency() != other.frequency()) return false;
        if (this.unitId() != other.unitId()) return false;
        if (this.hasCable() != other.hasCable()) return false;
        if (this.hasPart() != other.hasPart()) return false;
        if (this.hasSelection() != other.hasSelection()) return false;
        if (this.aeConnected() != other.aeConnected()) return false;
        final Object this$pos1 = this.pos1();
        final Object other$pos1 = other.pos1();
        // Two null positions count as equal, and a null on only one side makes the models unequal.
        // The second position and the selection follow the same rule.
        if (this$pos1 == null ? other$pos1 != null : !this$pos1.equals(other$pos1)) return false;
        final Object this$pos2 = this.pos2();
        final Object other$pos2 = other.pos2();
        if (this$pos2 == null ? other$pos2 != null : !this$pos2.equals(other$pos2)) return false;
        final Object this$selection = this.selection();
        final Object other$selection = other.selection();
        return this$selection == null ? other$selection == null : this$selection.equals(other$selection);
    }

    /**
     * Folds the fields in a fixed order as result = result * 59 + term, using int arithmetic that
     * silently wraps on overflow. A boolean adds 79 when true and 97 when false, and a null object
     * adds 43. Example: starting from 1, with frequencyMode false the result is 1 * 59 + 97 = 156;
     * then frequency 5 gives 156 * 59 + 5 = 9209.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.frequencyMode() ? 79 : 97);
        // The short widens with its sign kept, so a negative frequency lowers the hash instead of
        // adding 65536 minus its magnitude.
        result = result * PRIME + this.frequency();
        result = result * PRIME + this.unitId();
        result = result * PRIME + (this.hasCable() ? 79 : 97);
        result = result * PRIME + (this.hasPart() ? 79 : 97);
        result = result * PRIME + (this.hasSelection() ? 79 : 97);
        result = result * PRIME + (this.aeConnected() ? 79 : 97);
        final Object $pos1 = this.pos1();
        result = result * PRIME + ($pos1 == null ? 43 : $pos1.hashCode());
        final Object $pos2 = this.pos2();
        result = result * PRIME + ($pos2 == null ? 43 : $pos2.hashCode());
        final Object $selection = this.selection();
        result = result * PRIME + ($selection == null ? 43 : $selection.hashCode());
        return result;
    }

    /**
     * Mutable counterpart with one slot per model field. Each setter returns this so calls can be
     * chained, and build may be called more than once, each call creating a new model from the
     * current slot values.
     */
    public static class Builder {

        private boolean frequencyMode;
        private short frequency;
        private short unitId;
        private Pos pos1;
        private Pos pos2;
        private SelectionStatus selection;
        private boolean hasCable;
        private boolean hasPart;
        private boolean hasSelection;
        private boolean aeConnected;

        /**
         * Copies the field values straight from the model, so Pos and SelectionStatus references
         * are shared rather than duplicated. A null model throws NullPointerException.
         */
        public Builder(DataModel model) {
            this.frequencyMode = model.frequencyMode;
            this.frequency = model.frequency;
            this.unitId = model.unitId;
            this.pos1 = model.pos1;
            this.pos2 = model.pos2;
            this.selection = model.selection;
            this.hasCable = model.hasCable;
            this.hasPart = model.hasPart;
            this.hasSelection = model.hasSelection;
            this.aeConnected = model.aeConnected;
        }

        public Builder() {
        }

        public Builder frequencyMode(boolean frequencyMode) {
            this.frequencyMode = frequencyMode;
            return this;
        }

        public Builder frequency(short frequency) {
            this.frequency = frequency;
            return this;
        }

        public Builder unitId(short unitId) {
            this.unitId = unitId;
            return this;
        }

        public Builder pos1(Pos pos1) {
            this.pos1 = pos1;
            return this;
        }

        public Builder pos2(Pos pos2) {
            this.pos2 = pos2;
            return this;
        }

        public Builder selection(SelectionStatus selection) {
            this.selection = selection;
            return this;
        }

        public Builder hasCable(boolean hasCable) {
            this.hasCable = hasCable;
            return this;
        }

        public Builder hasPart(boolean hasPart) {
            this.hasPart = hasPart;
            return this;
        }

        public Builder hasSelection(boolean hasSelection) {
            this.hasSelection = hasSelection;
            return this;
        }

        public Builder aeConnected(boolean aeConnected) {
            this.aeConnected = aeConnected;
            return this;
        }

        /**
         * No checks run here; a null or unset slot passes straight into the new model.
         */
        public DataModel build() {
            return new DataModel(frequencyMode, frequency, unitId, pos1, pos2, selection, hasCable, hasPart, hasSelection, aeConnected);
        }
    }
}
