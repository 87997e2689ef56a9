package welvilio.state;

/**
 * Type of the unused AgentState.stateRecorder field.
 */
public class StateRecorder {
}
