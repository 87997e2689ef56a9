package welvilio.state;

/**
 * Type of the unused AgentState.stateStorage field.
 */
public class StateStorage {
}
