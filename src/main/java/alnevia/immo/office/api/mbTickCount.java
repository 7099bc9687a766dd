/*
 * Measures elapsed wall-clock time from construction. For example, a start at 1000 and a call to
 * getTime at 1250 give "Time: " plus 250 as formatted by mbUtilis.formatInteger, then " ms".
 */
package alnevia.immo.office.api;

public class mbTickCount {

	private long startTime;

	public mbTickCount() {
		try {

			startTime = System.currentTimeMillis();

		} catch (Exception e) {
			mbApi.logException(getClass().getSimpleName(), e);
		}
	}

	public String getTime() {
		String sRet = "";

		try {
			long currentTime = System.currentTimeMillis();
			sRet = "Time: "
					+ mbUtilis.formatInteger(currentTime - startTime) + " ms";
		} catch (Exception e) {
			mbApi.logException(getClass().getSimpleName(), e);
		}

		return sRet;
	}

}
