/*
 * Ties each signature document kind (generic, stage start, stage completion) to the SignatureType
 * recorded for it.
 */
package it.mimedex.iriday;

public enum SignatureDocumentType
{
  GENERIC(SignatureType.SIGNATURE_GENERIC), ARTICLE_STAGE_START(SignatureType.SIGNATURE_FOR_START), ARTICLE_STAGE_COMPLETION(SignatureType.SIGNATURE_FOR_END) ;

  final SignatureType documentTypology ;



  SignatureDocumentType(SignatureType documentTypology)
  {
    this.documentTypology = documentTypology ;
  }
}
