// Stand-in for NeoForge's net.neoforged.neoforge.energy.IEnergyStorage: only named as the energy capability's type.
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    /** Returns the amount accepted (or that would be, when simulating). */
    int receiveEnergy(int toReceive, boolean simulate);

    /** Returns the amount extracted (or that would be, when simulating). */
    int extractEnergy(int toExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
