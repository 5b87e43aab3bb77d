/*
 * Empty command class with no fields, methods or behaviour.
 */
package com.selsarel.customviews.commands;

public class DummyCommand {

}
