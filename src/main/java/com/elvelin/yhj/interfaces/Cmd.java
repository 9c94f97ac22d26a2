/*
 * Command contract: execute runs the action and returns an untyped result.
 */
package com.elvelin.yhj.interfaces;

/**
 * 命令模式代码
 */
public interface Cmd {

    Object execute();

}
