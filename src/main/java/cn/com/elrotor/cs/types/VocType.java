package cn.com.elrotor.cs.types;

/**
 * Common marker interface for the data types.
 */
public interface VocType {
}
