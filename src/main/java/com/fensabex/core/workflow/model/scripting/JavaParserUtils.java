package com.fensabex.core.workflow.model.scripting;

import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Static methods to help with the JavaParser
 *
 *
 */
enum JavaParserUtils {
  /**
   * Enum with no constants, so this holder can never be instantiated.
   */
  ;

  /**
   * Creates the field name predicate to use for the java parser
   *
   * @param _fieldName The field name of the predicate
   * @return The field name predicate
   */
  public static Predicate<BodyDeclaration> createFieldNamePredicate(String _fieldName) {
    // Non-field members such as methods or nested types never match.
    return _member -> {
      if(_member instanceof FieldDeclaration) {
        FieldDeclaration field = (FieldDeclaration) _member;
        // Only the first variable of a declaration is checked; in "int a, b;" a search for b finds
        // nothing.
        String name = field.getVariables().get(0).getId().getName();
        return name.equals(_fieldName);
      }
      return false;
    };
  }

  /**
   * Searches for the field declaration
   * @param _decl The class or interface declaration
   * @param _fieldName The name of the field
   * @return The field declaration if found, null otherwise
   */
  @Nullable
  public static FieldDeclaration findClassOrInterfaceField(ClassOrInterfaceDeclaration _decl, String _fieldName) {
    List<BodyDeclaration> members = _decl.getMembers();
    Predicate<BodyDeclaration> pred = createFieldNamePredicate(_fieldName);
    // All matches are collected but only the first in member order is returned.
    List<BodyDeclaration> result = members.stream().filter(pred).collect(Collectors.toList());
    if(!result.isEmpty()) {
      return (FieldDeclaration) result.get(0);
    }
    return null;
  }

  /**
   * Finds the variable declarator of a class or interface from the field name provided
   * @param _decl The class or interface declaration
   * @param _fieldName The field name
   * @return The variable declarator of the field name, or null if it can't be found
   */
  @Nullable
  public static VariableDeclarator findClassOrInterfaceVariableDeclarator(ClassOrInterfaceDeclaration _decl, String _fieldName) {
    FieldDeclaration field_decl = findClassOrInterfaceField(_decl, _fieldName);
    if(field_decl != null) {
      // Returns the first declarator even if the name matched belongs to it only; multi-variable
      // fields yield their first variable.
      return field_decl.getVariables().get(0);
    }
    return null;
  }
}
