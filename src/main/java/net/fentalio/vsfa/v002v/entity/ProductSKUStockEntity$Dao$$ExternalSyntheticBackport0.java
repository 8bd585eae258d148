/*
 * Declares an empty final class with no members.
 */
package net.fentalio.vsfa.v002v.entity;

public final class ProductSKUStockEntity$Dao$$ExternalSyntheticBackport0 {}
