/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    Class<C> getComplexType();
    PersistentDataType<Byte, Byte> BYTE = () -> Byte.class;
}
