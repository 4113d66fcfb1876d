package app.diagnostics;

/**
 * One protocol choice: id is the ELM327 command that selects it (e.g. "ATSP6"), name the protocol
 * as shown, description a short note on which vehicles use it.
 */
public final class ProtocolOption {
    public final String id;
    public final String name;
    public final String description;

    public ProtocolOption(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }
}
