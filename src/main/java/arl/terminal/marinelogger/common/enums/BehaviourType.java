/*
 * Three kinds of milestone behaviour; MilestoneDBRepository looks for Durational among the stored
 * milestones.
 */
package arl.terminal.marinelogger.common.enums;

public enum BehaviourType {
    Simple,
    Durational,
    Interrupting
}
