/*
 * Clone action variant that gives the parent class the repository's SSH clone URL as the address
 * to clone from.
 */
package com.galroto.desktop.actions;

import com.galroto.desktop.IGitRepository;

public class CloneGitRepositorySshAction extends CloneGitRepositoryAction {

  /* (non-Javadoc)
   * @see com.galroto.desktop.actions.CloneGitRepositoryAction#getCloneUrl(com.galroto.desktop.IGitRepository)
   */
  @Override
  public String getCloneUrl(IGitRepository repository) {
    return repository.getSshCloneUrl();
  }

}
