/*
 * Forwards each AdhocReportManager call to an AdhocReportManagerBean instance that the container
 * supplies, and surrounds the call with container bookkeeping. Every method takes a per-call
 * EJSDeployedSupport from getDeployedSupport and passes it to preInvoke with that method's fixed
 * index to get the bean. It records any exception on that support object, then calls postInvoke
 * with the same index, and finally hands the object back through putDeployedSupport. Declared
 * checked exceptions reach the caller with their own type, while other throwables are wrapped in
 * RemoteException.
 */
package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.AdhocReportTemplate;
import com.ibm.itim.adhocreport.ColumnDeletedException;
import com.ibm.itim.adhocreport.InvalidReportColumnException;
import com.ibm.itim.adhocreport.ReportNotFoundException;
import com.ibm.itim.adhocreport.ReportWrapper;
import com.ibm.itim.adhocreport.ReportXML;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * Remote wrapper that routes each call through the container to the AdhocReportManagerBean.
 */
public class EJSRemoteStatelesswf_ejb_enroleejb_AdhocReportMana_1f415365 extends EJSWrapper implements AdhocReportManager {
	/**
	 * Sets no state; the container field that every method uses is inherited from EJSWrapper.
	 */
	public EJSRemoteStatelesswf_ejb_enroleejb_AdhocReportMana_1f415365() throws RemoteException {
	}

	/**
	 * Borrows a per-call support object from the container. Every caller below pairs this with
	 * exactly one putDeployedSupport in a finally block, so the object is returned whether the
	 * call succeeds or fails.
	 */
	public EJSDeployedSupport getDeployedSupport() {
		return container.getEJSDeployedSupport(this);
	}

	/**
	 * Hands the support object back to the container. Callers run this last, after postInvoke,
	 * because postInvoke still reads the exception recorded on it.
	 */
	public void putDeployedSupport(final EJSDeployedSupport support) {
		container.putEJSDeployedSupport(support);
	}

	/**
	 * Index 0 identifies this method to the container and must be the same value in preInvoke and
	 * postInvoke. Each method in this class uses its own index, 0 through 14 in the order they
	 * appear.
	 */
	@Override
	public byte[] getReportBytes(final AuthenticationObject authInfo, final int aReportId)
			throws ReportNotFoundException, RemoteException, ApplicationException {
		final EJSDeployedSupport s = this.getDeployedSupport();
		// Starts as null so the variable is definitely assigned at the return after the try
		// statement.
		byte[] result = null;
		try {
			// preInvoke returns the bean instance that serves this call, hence the cast. Anything
			// thrown by preInvoke goes through the same catch clauses as the bean method's own
			// exceptions.
			result = ((AdhocReportManagerBean) this.container.preInvoke(this, 0, s)).getReportBytes(authInfo, aReportId);
		} catch (final ReportNotFoundException ex0) {
			// Recording the exception as checked before rethrowing lets postInvoke see how the
			// call ended, while the caller still receives the original ReportNotFoundException.
			s.setCheckedException(ex0);
			throw ex0;
		} catch (final RemoteException ex1) {
			s.setUncheckedException(ex1);
		} catch (final ApplicationException ex2) {
			s.setCheckedException(ex2);
			throw ex2;
		} catch (final Throwable ex3) {
			// Runtime exceptions and errors are marked unchecked and reach the caller as a
			// RemoteException that carries the original as its cause. For example, a
			// NullPointerException in the bean arrives as a RemoteException whose getCause()
			// returns that NullPointerException.
			s.setUncheckedException(ex3);
			throw new RemoteException("bean method raised unchecked exception", ex3);
		} finally {
			// postInvoke runs after any rethrow above, so an exception raised by postInvoke
			// replaces the one already in flight. The nested finally still guarantees that
			// putDeployedSupport runs when postInvoke throws.
			try {
				this.container.postInvoke(this, 0, s);
			} finally {
				this.putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Same bracket as getReportBytes, with index 1. Each declared checked exception has its own
	 * catch, so it is rethrown with its precise type rather than wrapped.
	 */
	@Override
	public AdhocReportTemplate getReportTemplate(final AuthenticationObject authInfo, final int aReportId)
			throws AdhocReportException, SQLException, NamingException, InvalidReportColumnException, IOException,
			RemoteException, ApplicationException {
		final EJSDeployedSupport s = this.getDeployedSupport();
		AdhocReportTemplate result = null;
		try {
			result = ((AdhocReportManagerBean) this.container.preInvoke(this, 1, s)).getReportTemplate(authInfo, aReportId);
		} catch (final AdhocReportException ex0) {
			s.setCheckedException(ex0);
			throw ex0;
		} catch (final SQLException ex1) {
			s.setCheckedException(ex1);
			throw ex1;
		} catch (final NamingException ex2) {
			s.setCheckedException(ex2);
			throw ex2;
		} catch (final InvalidReportColumnException ex3) {
			s.setCheckedException(ex3);
			throw ex3;
		} catch (final RemoteException ex4) {
			s.setUncheckedException(ex4);
		} catch (final IOException ex5) {
			// As a checked type, IOException is rethrown as itself; if it fell through to the
			// Throwable clause it would reach the caller as a RemoteException.
			s.setCheckedException(ex5);
			throw ex5;
		} catch (final ApplicationException ex6) {
			s.setCheckedException(ex6);
			throw ex6;
		} catch (final Throwable ex7) {
			s.setUncheckedException(ex7);
			throw new RemoteException("bean method raised unchecked exception", ex7);
		} finally {
			try {
				this.container.postInvoke(this, 1, s);
			} finally {
				this.putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Index 2. It returns the ReportWrapper the bean builds for aReportId, and SQLException and
	 * NamingException pass through unchanged.
	 */
	@Override
	public ReportWrapper getReportInfo(final AuthenticationObject authInfo, final int aReportId)
			throws SQLException, NamingException, RemoteException, ApplicationException {
		final EJSDeployedSupport s = this.getDeployedSupport();
		ReportWrapper result = null;
		try {
			result = ((AdhocReportManagerBean) this.container.preInvoke(this, 2, s)).getReportInfo(authInfo, aReportId);
		} catch (final SQLException ex0) {
			s.setCheckedException(ex0);
			throw ex0;
		} catch (final NamingException ex1) {
			s.setCheckedException(ex1);
			throw ex1;
		} catch (final RemoteException ex2) {
			s.setUncheckedException(ex2);
		} catch (final ApplicationException ex3) {
			s.setCheckedException(ex3);
			throw ex3;
		} catch (final Throwable ex4) {
			s.setUncheckedException(ex4);
			throw new RemoteException("bean method raised unchecked exception", ex4);
		} finally {
			try {
				this.container.postInvoke(this, 2, s);
			} finally {
				this.putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Index 3. It has the same exception handling as getReportTemplate, but returns the bean's
	 * ReportXML for the report instead of a template.
	 */
	@Override
	public ReportXML getReportXML(final AuthenticationObject authInfo, final int aReportId)
			throws AdhocReportException, SQLException, NamingException, InvalidReportColumnException, IOException,
			RemoteException, ApplicationException {
		final EJSDeployedSupport s = this.getDeployedSupport();
		ReportXML result = null;
		try {
			result = ((AdhocReportManagerBean) this.container.preInvoke(this, 3, s)).getReportXML(authInfo, aReportId);
		} catch (final AdhocReportException ex0) {
			s.setCheckedException(ex0);
			throw ex0;
		} catch (final SQLException ex1) {
			s.setCheckedException(ex1);
			throw ex1;
		} catch (final NamingException ex2) {
			s.setCheckedException(ex2);
			throw ex2;
		} catch (final InvalidReportColumnException ex3) {
			s.setCheckedException(ex3);
			throw ex3;
		} catch (final RemoteException ex4) {
			s.setUncheckedException(ex4);
		} catch (final IOException ex5) {
			s.setCheckedException(ex5);
			throw ex5;
		} catch (final ApplicationException ex6) {
			s.setCheckedException(ex6);
			throw ex6;
		} catch (final Throwable ex7) {
			s.setUncheckedException(ex7);
			throw new RemoteException("bean method raised unchecked exception", ex7);
		} finally {
			try {
				this.container.postInvoke(this, 3, s);
			} finally {
				this.putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Index 4. The int result starts at 0, the primitive counterpart of the null used by the
	 * methods that return objects; on success the caller gets whatever int the bean returns.
	 */
	@Override
	public int saveCrystalReportTemplate(final AuthenticationObject authInfo, final String reportName, final String description,
			final byte[] reportData, final HashMap reportParams, final HashMap columnInfo)
			throws RemoteException, SQLException, ColumnDeletedException, NamingException, ApplicationException {
		final EJSDeployedSupport s = this.getDeployedSupport();
		int result = 0;
		try {
			result = ((AdhocReportManagerBean) this.container.preInvoke(this, 4, s)).saveCrystalReportTemplate(authInfo,
					reportName, description, reportData, reportParams, columnInfo);
		} catch (final RemoteException ex0) {
			s.setUncheckedException(ex0);
		} catch (final SQLException ex1) {
			s.setCheckedException(ex1);
			throw ex1;
		} catch (final ColumnDeletedException ex2) {
			s.setCheckedException(ex2);
			throw ex2;
		} catch (final NamingException ex3) {
			s.setCheckedException(ex3);
			throw ex3;
		} catch (final ApplicationException ex4) {
			s.setCheckedException(ex4);
			throw ex4;
		} catch (final Throwable ex5) {
			s.setUncheckedException(ex5);
			throw new RemoteException("bean method raised unchecked exception", ex5);
		} finally {
			try {
				this.container.postInvoke(this, 4, s);
			} finally {
				this.putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Index 5. It passes the stylesheet file name and locale to the bean and returns the File it
	 * produces.
	 */
	@Override
	public File getStylesheet(final AuthenticationObject authInfo, final String stylesheetFileName, final Locale locale)
			throws RemoteException, MissingResourceException, IOException, FileNotFoundException, NamingException,
			ApplicationException {
		final EJSDeployedSupport s = this.getDeployedSupport();
		File result = null;
		try {
			result = ((AdhocReportManagerBean) this.container.preInvoke(this, 5, s)).getStylesheet(authInfo, stylesheetFileName, locale);
		} catch (final RemoteException ex0) {
			s.setUncheckedException(ex0);
		} catch (final MissingResourceException ex1) {
			s.setUncheckedException(ex1);
		} catch (final FileNotFoundException ex2) {
			s.setCheckedException(ex2);
			throw ex2;
		} catch (final IOException ex3) {
			s.setCheckedException(ex3);
			throw ex3;
		} catch (final NamingException ex4) {
			s.setCheckedException(ex4);
			throw ex4;
		} catch (final ApplicationException ex5) {
			s.setCheckedException(ex5);
			throw ex5;
		} catch (final Throwable ex6) {
			s.setUncheckedException(ex6);
			throw new RemoteException("bean method raised unchecked exception", ex6);
		} finally {
			try {
				this.container.postInvoke(this, 5, s);
			} finally {
				this.putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Index 6. The eight arguments, including the three Vectors and the Double time-zone offset,
	 * are passed to the bean in the same order they arrive.
	 */
	@Override
	public String generateCSVReport(final AuthenticationObject authInfo, final int aReportId,
			final AdhocReportTemplate aReportTemplate, final Locale locale, final Vector columnList,
			final Vector filterColumnList, final Vector filterList, final Double timeZoneOffset)
					throws AdhocReportException, NamingException, CreateException, RemoteException, RemoveException,
					SQLException, IOException, MissingResourceException, ApplicationException, FilterConversionSQLException {
		final EJSDeployedSupport s = this.getDeployedSupport();
		String result = null;
		try {
			result = ((AdhocReportManagerBean) this.container.preInvoke(this, 6, s)).generateCSVReport(authInfo, aReportId, aReportTemplate, locale, columnList, filterColumnList, filterList, timeZoneOffset);
		} catch (final AdhocReportException ex0) {
			s.setCheckedException(ex0);
			throw ex0;
		} catch (final NamingException ex1) {
			s.setCheckedException(ex1);
			throw ex1;
		} catch (final CreateException ex2) {
			// CreateException and RemoveException are javax.ejb checked exceptions, so like the
			// others they are recorded as checked and rethrown as themselves.
			s.setCheckedException(ex2);
			throw ex2;
		} catch (final RemoteException ex3) {
			s.setUncheckedException(ex3);
		} catch (final RemoveException ex4) {
			s.setCheckedException(ex4);
			throw ex4;
		} catch (final SQLException ex5) {
			s.setCheckedException(ex5);
			throw ex5;
		} catch (final IOException ex6) {
			s.setCheckedException(ex6);
			throw ex6;
		} catch (final MissingResourceException ex7) {
			s.setUncheckedException(ex7);
		} catch (final ApplicationException ex8) {
			s.setCheckedException(ex8);
			throw ex8;
		} catch (final FilterConversionSQLException ex9) {
			s.setCheckedException(ex9);
			throw ex9;
		} catch (final Throwable ex10) {
			s.setUncheckedException(ex10);
			throw new RemoteException("bean method raised unchecked exception", ex10);
		} finally {
			try {
				this.container.postInvoke(this, 6, s);
			} finally {
				this.putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Index 7. It matches generateCSVReport except for the extra includeHeaders flag, which goes
	 * to the bean between locale and columnList; the exception handling is identical.
	 */
	@Override
	public String generateReport(final AuthenticationObject authInfo, final int aReportId,
			final AdhocReportTemplate aReportTemplate, final Locale locale, final boolean includeHeaders,
			final Vector columnList, final Vector filterColumnList, final Vector filterList, final Double timeZoneOffset)
					throws AdhocReportException, NamingException, CreateException, RemoteException, RemoveException,
					SQLException, IOException, MissingResourceException, ApplicationException, FilterConversionSQLException {
		final EJSDeployedSupport s = this.getDeployedSupport();
		String result = null;
		try {
			result = ((AdhocReportManagerBean) this.container.preInvoke(this, 7, s)).generateReport(authInfo, aReportId, aReportTemplate, locale, includeHeaders, columnList, filterColumnList, filterList, timeZoneOffset);
		} catch (final AdhocReportException ex0) {
			s.setCheckedException(ex0);
			throw ex0;
		} catch (final NamingException ex1) {
			s.setCheckedException(ex1);
			throw ex1;
		} catch (final CreateException ex2) {
			s.setCheckedException(ex2);
			throw ex2;
		} catch (final RemoteException ex3) {
			s.setUncheckedException(ex3);
		} catch (final RemoveException ex4) {
			s.setCheckedException(ex4);
			throw ex4;
		} catch (final SQLException ex5) {
			s.setCheckedException(ex5);
			throw ex5;
		} catch (final IOException ex6) {
			s.setCheckedException(ex6);
			throw ex6;
		} catch (final MissingResourceException ex7) {
			s.setUncheckedException(ex7);
		} catch (final ApplicationException ex8) {
			s.setCheckedException(ex8);
			throw ex8;
		} catch (final FilterConversionSQLException ex9) {
			s.setCheckedException(ex9);
			throw ex9;
		} catch (final Throwable ex10) {
			s.setUncheckedException(ex10);
			throw new RemoteException("bean method raised unchecked exception", ex10);
		} finally {
			try {
				this.container.postInvoke(this, 7, s);
			} finally {
				this.putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Index 8. It takes only the authentication object and returns the bean's Collection of
	 * reports.
	 */
	@Override
	public Collection getReportList(final AuthenticationObject authInfo)
			throws SQLException, NamingException, RemoteException, ApplicationException {
		final EJSDeployedSupport s = this.getDeployedSupport();
		Collection result = null;
		try {
			result = ((AdhocReportManagerBean) this.container.preInvoke(this, 8, s)).getReportList(authInfo);
		} catch (final SQLException ex0) {
			s.setCheckedException(ex0);
			throw ex0;
		} catch (final NamingException ex1) {
			s.setCheckedException(ex1);
			throw ex1;
		} catch (final RemoteException ex2) {
			s.setUncheckedException(ex2);
		} catch (final ApplicationException ex3) {
			s.setCheckedException(ex3);
			throw ex3;
		} catch (final Throwable ex4) {
			s.setUncheckedException(ex4);
			throw new RemoteException("bean method raised unchecked exception", ex4);
		} finally {
			try {
				this.container.postInvoke(this, 8, s);
			} finally {
				this.putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Index 9. It uses the same exception handling as getStylesheet, including catching
	 * FileNotFoundException before IOException, and returns the bean's Collection for the given
	 * locale.
	 */
	@Override
	public Collection getStylesheetList(final AuthenticationObject authInfo, final Locale locale)
			throws RemoteException, MissingResourceException, IOException, FileNotFoundException, NamingException,
			ApplicationException {
		final EJSDeployedSupport s = this.getDeployedSupport();
		Collection result = null;
		try {
			result = ((AdhocReportManagerBean) this.container.preInvoke(this, 9, s)).getStylesheetList(authInfo, locale);
		} catch (final RemoteException ex0) {
			s.setUncheckedException(ex0);
		} catch (final MissingResourceException ex1) {
			s.setUncheckedException(ex1);
		} catch (final FileNotFoundException ex2) {
			s.setCheckedException(ex2);
			throw ex2;
		} catch (final IOException ex3) {
			s.setCheckedException(ex3);
			throw ex3;
		} catch (final NamingException ex4) {
			s.setCheckedException(ex4);
			throw ex4;
		} catch (final ApplicationException ex5) {
			s.setCheckedException(ex5);
			throw ex5;
		} catch (final Throwable ex6) {
			s.setUncheckedException(ex6);
			throw new RemoteException("bean method raised unchecked exception", ex6);
		} finally {
			try {
				this.container.postInvoke(this, 9, s);
			} finally {
				this.putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Index 10. It returns the HashMap of columns that the bean builds for aReportId.
	 */
	@Override
	public HashMap getReportColumns(final AuthenticationObject authInfo, final int aReportId)
			throws SQLException, RemoteException, NamingException, ApplicationException {
		final EJSDeployedSupport s = this.getDeployedSupport();
		HashMap result = null;
		try {
			result = ((AdhocReportManagerBean) this.container.preInvoke(this, 10, s)).getReportColumns(authInfo, aReportId);
		} catch (final SQLException ex0) {
			s.setCheckedException(ex0);
			throw ex0;
		} catch (final RemoteException ex1) {
			s.setUncheckedException(ex1);
		} catch (final NamingException ex2) {
			s.setCheckedException(ex2);
			throw ex2;
		} catch (final ApplicationException ex4) {
			s.setCheckedException(ex4);
			throw ex4;
		} catch (final Throwable ex5) {
			s.setUncheckedException(ex5);
			throw new RemoteException("bean method raised unchecked exception", ex5);
		} finally {
			try {
				this.container.postInvoke(this, 10, s);
			} finally {
				this.putDeployedSupport(s);
			}
		}
		return result;
	}

	/**
	 * Index 11. With a void return there is no result variable; the method exists only to bracket
	 * the bean call with preInvoke and postInvoke.
	 */
	@Override
	public void deleteReportTemplate(final AuthenticationObject authInfo, final int aReportId)
			throws SQLException, NamingException, RemoteException, ApplicationException {
		final EJSDeployedSupport s = this.getDeployedSupport();
		try {
			((AdhocReportManagerBean) this.container.preInvoke(this, 11, s)).deleteReportTemplate(authInfo, aReportId);
		} catch (final SQLException ex0) {
			s.setCheckedException(ex0);
			throw ex0;
		} catch (final NamingException ex1) {
			s.setCheckedException(ex1);
			throw ex1;
		} catch (final RemoteException ex2) {
			s.setUncheckedException(ex2);
		} catch (final ApplicationException ex3) {
			s.setCheckedException(ex3);
			throw ex3;
		} catch (final Throwable ex4) {
			s.setUncheckedException(ex4);
			throw new RemoteException("bean method raised unchecked exception", ex4);
		} finally {
			try {
				this.container.postInvoke(this, 11, s);
			} finally {
				this.putDeployedSupport(s);
			}
		}
	}

	/**
	 * Index 12. It passes the template and the input map to the bean and handles the same
	 * exception set as updateReportTemplate.
	 */
	@Override
	public void saveReportTemplate(final AuthenticationObject authInfo, final AdhocReportTemplate aReportTemplate, final HashMap input)
			throws AdhocReportException, ColumnDeletedException, SQLException, IOException, NamingException,
			RemoteException, ApplicationException {
		final EJSDeployedSupport s = this.getDeployedSupport();
		try {
			((AdhocReportManagerBean) this.container.preInvoke(this, 12, s)).saveReportTemplate(authInfo, aReportTemplate, input);
		} catch (final AdhocReportException ex0) {
			s.setCheckedException(ex0);
			throw ex0;
		} catch (final ColumnDeletedException ex1) {
			s.setCheckedException(ex1);
			throw ex1;
		} catch (final SQLException ex2) {
			s.setCheckedException(ex2);
			throw ex2;
		} catch (final RemoteException ex3) {
			s.setUncheckedException(ex3);
		} catch (final IOException ex4) {
			s.setCheckedException(ex4);
			throw ex4;
		} catch (final NamingException ex5) {
			s.setCheckedException(ex5);
			throw ex5;
		} catch (final ApplicationException ex6) {
			s.setCheckedException(ex6);
			throw ex6;
		} catch (final Throwable ex7) {
			s.setUncheckedException(ex7);
			throw new RemoteException("bean method raised unchecked exception", ex7);
		} finally {
			try {
				this.container.postInvoke(this, 12, s);
			} finally {
				this.putDeployedSupport(s);
			}
		}
	}

	/**
	 * Index 13. It takes the same arguments as saveCrystalReportTemplate plus aReportId, and
	 * returns nothing.
	 */
	@Override
	public void updateCrystalReportTemplate(final AuthenticationObject authInfo, final int aReportId, final String reportName,
			final String description, final byte[] reportData, final HashMap reportParams, final HashMap columnInfo)
					throws RemoteException, SQLException, ColumnDeletedException, NamingException, ApplicationException {
		final EJSDeployedSupport s = this.getDeployedSupport();
		try {
			((AdhocReportManagerBean) this.container.preInvoke(this, 13, s)).updateCrystalReportTemplate(authInfo, aReportId, reportName, description, reportData, reportParams, columnInfo);
		} catch (final RemoteException ex0) {
			s.setUncheckedException(ex0);
		} catch (final SQLException ex1) {
			s.setCheckedException(ex1);
			throw ex1;
		} catch (final ColumnDeletedException ex2) {
			s.setCheckedException(ex2);
			throw ex2;
		} catch (final NamingException ex3) {
			s.setCheckedException(ex3);
			throw ex3;
		} catch (final ApplicationException ex4) {
			s.setCheckedException(ex4);
			throw ex4;
		} catch (final Throwable ex6) {
			s.setUncheckedException(ex6);
			throw new RemoteException("bean method raised unchecked exception", ex6);
		} finally {
			try {
				this.container.postInvoke(this, 13, s);
			} finally {
				this.putDeployedSupport(s);
			}
		}
	}

	/**
	 * Index 14, the last in this class. Its catch clauses match those of saveReportTemplate one
	 * for one.
	 */
	@Override
	public void updateReportTemplate(final AuthenticationObject authInfo,
			final AdhocReportTemplate aReportTemplate, final HashMap input)
					throws AdhocReportException, ColumnDeletedException, SQLException, IOException, NamingException,
					RemoteException, ApplicationException {
		final EJSDeployedSupport s = this.getDeployedSupport();
		try {
			((AdhocReportManagerBean) this.container.preInvoke(this, 14, s)).updateReportTemplate(authInfo, aReportTemplate,
					input);
		} catch (final AdhocReportException ex0) {
			s.setCheckedException(ex0);
			throw ex0;
		} catch (final ColumnDeletedException ex1) {
			s.setCheckedException(ex1);
			throw ex1;
		} catch (final SQLException ex2) {
			s.setCheckedException(ex2);
			throw ex2;
		} catch (final RemoteException ex3) {
			s.setUncheckedException(ex3);
		} catch (final IOException ex4) {
			s.setCheckedException(ex4);
			throw ex4;
		} catch (final NamingException ex5) {
			s.setCheckedException(ex5);
			throw ex5;
		} catch (final ApplicationException ex6) {
			s.setCheckedException(ex6);
			throw ex6;
		} catch (final Throwable ex7) {
			s.setUncheckedException(ex7);
			throw new RemoteException("bean method raised unchecked exception", ex7);
		} finally {
			try {
				this.container.postInvoke(this, 14, s);
			} finally {
				this.putDeployedSupport(s);
			}
		}
	}
}
