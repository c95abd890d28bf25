// Stand-in for NeoForge's net.neoforged.neoforge.energy.IEnergyStorage: the energy capability's type; only charging is called.
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    /** Returns the amount accepted (or that would be, when simulating). */
    int receiveEnergy(int toReceive, boolean simulate);
}
