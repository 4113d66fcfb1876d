/*
 * Holds one trouble code's details and formats them as multi-line text, leaving out empty
 * sections.
 */
package obd;

/**
 * Diagnostic Trouble Code Information
 */
public final class DtcInfo {
	public String code;
	public String description;
	public String causes;
	public String solutions;
	public String severity;
	public String manufacturer;
	public boolean isManufacturerSpecific;
	
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DTC: ").append(code).append("\n\n");
		sb.append("Description:\n").append(description).append("\n\n");
		
		if (causes != null && !causes.isEmpty()) {
			// '|' separates items, so "a|b" becomes "a" followed by a new line "• b", and the
			// first item carries no bullet.
			sb.append("Possible Causes:\n").append(causes.replaceAll("\\|", "\n• ")).append("\n\n");
		}
		
		if (solutions != null && !solutions.isEmpty()) {
			sb.append("Solutions:\n").append(solutions.replaceAll("\\|", "\n• ")).append("\n\n");
		}
		
		// A null severity prints UNKNOWN, and a manufacturer of GENERIC is left out below.
		sb.append("Severity: ").append(severity != null ? severity : "UNKNOWN");
		
		if (manufacturer != null && !manufacturer.equals("GENERIC")) {
			sb.append("\n\nManufacturer: ").append(manufacturer);
		}
		
		if (isManufacturerSpecific) {
			sb.append("\n\nNote: This is a manufacturer-specific code");
		}
		
		return sb.toString();
	}
}
