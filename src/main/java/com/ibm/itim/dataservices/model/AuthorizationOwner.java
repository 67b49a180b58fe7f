package com.ibm.itim.dataservices.model;

import java.io.Serializable;

/**
  * This class represents an object for storing the authorization owner
  * information.
  * This object contains the authorization owner category and
  * the distinguished name of the authorization owner.
  *
  * @see Person
  * @see Service
  * @see IdentityPolicy
  * @see EntitlementDefinition
 */
public class AuthorizationOwner implements Serializable {

    /**
	 * the authorization user.
	 */
	public static final int USER = 0;

      /**
	 * the authorization owner is Administrative Business Role
	 */
	public static final int ROLE = 1;

	// The DN of owner of object
	private DistinguishedName authOwnerDN = null;

	/**
	 * Constructor for an AuthorizationOwner
	 * @param ownerDN the owner's distinguished name
	 *
	 */
	public AuthorizationOwner (DistinguishedName ownerDN) {
		super();
		authOwnerDN = ownerDN;
	}

	/**
	 * Returns the distinguished name of the authorization owner
	 * @return the distinguished name of the authorization owner
	 */
	public DistinguishedName getOwnerDistinguishedName() {
		return authOwnerDN;
	}


	/**
	 * Returns the category of the authorization owner.
	 * @return the category of the authorization owner.
	 */
	public int getOwnerCategory(){
		// Always USER whatever the DN, so this class never reports ROLE.
		return USER;
	}
}
